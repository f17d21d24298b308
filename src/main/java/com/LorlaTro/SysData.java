/*
 * Holds the settings as a space-separated string. GetData writes version, BGM and sound flags,
 * then ten number and flag pairs, with booleans as 1 or 0, making 23 tokens. SetData reads the
 * same layout back.
 */
package com.LorlaTro;

public class SysData {
	int version = 4;
	boolean isBgmOn = true;
	boolean isSoundOn = true;
	int[] an = new int[10];
	boolean[] ab = new boolean[10];

	public SysData(){
		for(int i = 0 ;i < 10; ++i)
		{
			an[i] = 0;
			ab[i] = false;
		}
	}

	String strData;
	
	public String GetData()
	{
		strData = String.format("%d %d %d", version, (isBgmOn == true) ? 1 : 0, (isSoundOn == true) ? 1 : 0);
		for(int i = 0 ;i < 10; ++i)
		{
			strData += String.format(" %d", an[i]);
			strData += String.format(" %d", (ab[i] == true) ? 1 : 0);
		}
		
		return strData;
	}

	public void SetData(String str)
	{
		String[] stmp = str.split(" ");
		version = CGV.atoi(stmp[0]);
		isBgmOn = (CGV.atoi(stmp[1]) > 0) ? true : false;
		isSoundOn = (CGV.atoi(stmp[2]) > 0) ? true : false;
		for(int i = 0 ;i < 10; ++i)
		{
			// Pair i uses tokens 3+2i and 4+2i, e.g. i = 2 reads tokens 7 and 8; a string with
			// fewer than 23 tokens throws.
			an[i] = CGV.atoi(stmp[3 + i*2 + 0]);
			ab[i] = (CGV.atoi(stmp[3 + i*2 + 1]) > 0) ? true : false;
		}
	}
}
