/*
 * Maps sound resource ids to SoundPool ids through two parallel static arrays filled in load
 * order; the constructor must run before Play. Play asks CheckPool and plays only if
 * sysData.isSoundOn. The first request for a new id starts loading it and returns -1, so only
 * later calls play.
 */
package com.LorlaTro;

import android.media.AudioManager;
import android.media.SoundPool;

public class SoundHW
{
	private static SoundPool _soundPool = null;
	static int _m_maxSound = 0;
	static int[] _m_aIdSound;
	static int[] _m_aIdPool;
	static int _m_cntSound = 0;

	public SoundHW(int maxsound)
	{
		_soundPool = new SoundPool(maxsound, AudioManager.STREAM_MUSIC, 0);
		_m_maxSound = maxsound;
		_m_aIdSound = new int[_m_maxSound];
		_m_aIdPool = new int[_m_maxSound];
	}

	public static void Play(int id)
	{
		//找到poolId
		int poolId = CheckPool(id);
		if (poolId != -1){
			if(CGV.sysData.isSoundOn == true){
				_soundPool.play(poolId, 1, 1, 0, 0, 1);
			}
		}
	}

	public static int CheckPool(int id)
	{
		for (int i = 0; i < _m_cntSound; ++i)
		{
			if (_m_aIdSound[i] == id)
			{
				return _m_aIdPool[i];
			}
		}
		
		// Once maxsound distinct ids are stored, new ids are never loaded and always return -1.
		if (id >= 0 && _m_cntSound < _m_maxSound)
		{
			int poolId = _soundPool.load(CGV._con, id, 1);
			_m_aIdSound[_m_cntSound] = id;
			_m_aIdPool[_m_cntSound] = poolId;
			++_m_cntSound;
			
			CGV.SetSound(100, id);
		}
  
		return -1; //not loaded yet, or no free slot
	}
}
