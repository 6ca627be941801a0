/*
 * Stores the device code and four batch numbers in the private "tortaroInfo" shared preferences.
 * initPrefences must run before any getter or setter, since it creates the preferences and the
 * single editor that every setter reuses.
 */
package com.tortaro.comp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class MainPreferences {

	private SharedPreferences prefences;
	private SharedPreferences.Editor edit;
	
	Context cont ; 

	/**
	 * The editor is kept and committed later in each setter, which is why the lint check is
	 * suppressed.
	 */
	@SuppressLint("CommitPrefEdits")
	public void initPrefences(Context cont) {
		this.cont = cont ; 
		prefences = cont.getSharedPreferences("tortaroInfo", Context.MODE_PRIVATE);
		edit = prefences.edit();
	}
	
	/**
	 * 设备号
	 * @param IMEI
	 */
	public void setMCode(String IMEI){
		 // commit writes synchronously; unset keys read back as "" here and 0 for the batch
		 // numbers.
		 edit.putString("mCode", IMEI);
		 edit.commit();
	}
	
	public String getMCode(){
		return prefences.getString("mCode", "");
	}

	public void setBatchNo(int batchNo){
		 edit.putInt("batchNo", batchNo);
		 edit.commit();
	}
	
	public int getBatchNo(){
		return prefences.getInt("batchNo", 0);
	}
	
		public void setBatchNo2(int batchNo2){
			 edit.putInt("batchNo2", batchNo2);
			 edit.commit();
		}
		
		public int getBatchNo2(){
			return prefences.getInt("batchNo2", 0);
		}
		
		
		
		public void setBatchNo3(int batchNo3){
			 edit.putInt("batchNo3", batchNo3);
			 edit.commit();
		}
		
		public int getBatchNo3(){
			return prefences.getInt("batchNo3", 0);
		}
		
		public void setBatchNo5(int batchNo5){
			 edit.putInt("batchNo5", batchNo5);
			 edit.commit();
		}
		
		public int getBatchNo5(){
			return prefences.getInt("batchNo5", 0);
		}



}
