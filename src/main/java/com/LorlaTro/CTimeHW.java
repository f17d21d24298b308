/*
 * Measures elapsed time from m_timeStart, using CGV._timeNow or, when m_isNoPause is set,
 * CGV._timeSys. The mode decides whether the result clamps at m_timeCount or restarts there.
 * m_isNoPause is read only when Set, Get or SetRunTime runs.
 */
package com.LorlaTro;

public class CTimeHW {
	int m_mode=0;
	long m_timeStart;
	int m_timeCount;
	boolean m_isNoPause=false;
	public CTimeHW(){
		Set(0,Integer.MAX_VALUE);
	}
	public CTimeHW(int mode,int timeCount){
		Set(mode,timeCount);
	}
	public void Set(int mode,int timeCount){
		m_mode=mode;
		m_timeStart=m_isNoPause?CGV._timeSys:CGV._timeNow;
		m_timeCount=timeCount;
	}
	public void Set(){
		Set(m_mode,m_timeCount);
	}
	public int Get(){
		long timeNow = m_isNoPause?CGV._timeSys:CGV._timeNow;
		// A zero start counts as unset, so timing begins at the first Get.
		if(m_timeStart==0) m_timeStart=timeNow;
		long r=timeNow-m_timeStart;
		switch(m_mode){
		case 1:
			// repeating: wrap back to zero
			if(r>=m_timeCount){
				r=0;
				m_timeStart=timeNow;
			}
			break;
		case 2:
			// report the full count once, then restart
			if(r>=m_timeCount){
				r=m_timeCount;
				m_timeStart=timeNow;
			}
			break;
		default:
			// Mode 0 clamps at the count, so Get()==GetSetTime() stays true once the count has
			// elapsed.
			if(m_timeCount>0){
				if(r>m_timeCount){
					r=m_timeCount;
				}
			}
			break;
		}
		return (int) r;
	}
	public int GetSetTime(){
		return m_timeCount>=1?m_timeCount:-1;
	}
	public void SetRunTime(int time){
		// Backdates the start so that the next Get reports time already elapsed.
		m_timeStart=(m_isNoPause?CGV._timeSys:CGV._timeNow)-time;
	}
}
