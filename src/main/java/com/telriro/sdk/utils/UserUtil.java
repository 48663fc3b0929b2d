/*
 * Keeps a list of users as a JSON array in userInfo.json under the SDCardUtils base directory,
 * most recent first. saveUserInfo and removeUserInfo read the whole list through getUserInfo,
 * rebuild the array and overwrite the file; the other readers filter or pick from the same parsed
 * list.
 */
package com.telriro.sdk.utils;

import com.telriro.sdk.entity.DUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserUtil {

	public static List<DUserInfo> getUserInfo(){
		String userInfoJson = SDCardUtils.readData2SDCard("", "userInfo.json");
		if(StringUtils.isBlank(userInfoJson)){
			// Returns null when the file is missing or blank. An entry that is not a JSON object is
			// skipped, and the users after it are still read.
			return null;
		}
		// If the text is not a JSON array, the exception is printed and an empty list is returned.
		List<DUserInfo> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(userInfoJson);
			for(int i = 0;i<array.length();i++){
				JSONObject entry = array.optJSONObject(i);
				if (entry != null) {
					list.add(new DUserInfo(entry));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取除了游客之外的登录用户
	 */
	public static List<DUserInfo> getNoVisitorUserInfo(){
		String userInfoJson = SDCardUtils.readData2SDCard("", "userInfo.json");
		if(StringUtils.isBlank(userInfoJson)){
			return null;
		}
		List<DUserInfo> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(userInfoJson);
			for(int i = 0;i<array.length();i++){
				JSONObject entry = array.optJSONObject(i);
				if (entry == null) {
					continue;
				}
				DUserInfo userInfo = new DUserInfo(entry);
				// Entries with a LoginType of 1 are the ones left out here.
				if(userInfo.LoginType!=1){
					list.add(userInfo);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static void saveUserInfo(DUserInfo userInfo) {
		if (userInfo != null) {
			List<DUserInfo> savedUsers = getUserInfo();
			// save cache
			JSONArray saveCache = new JSONArray();
			// first position set current userinfo
			saveCache.put(userInfo.toJson());
			String uid = userInfo.getUid();
			String username = userInfo.getUsername();
			// others put in cache
			if (savedUsers!=null && !savedUsers.isEmpty()) {
				for (DUserInfo dUserInfo : savedUsers) {

					String tempuid = dUserInfo.getUid();
					String tempusername = dUserInfo.getUsername();
					// An older entry is dropped when either its uid or its username matches, so
					// with saved [A, B] and a new B' sharing B's uid, the file becomes [B', A].
					if(uid.equals(tempuid)||username.equals(tempusername)){
						continue;
					}
					saveCache.put(dUserInfo.toJson());
				}
			}
			SDCardUtils.writeData2SDCard("", "userInfo.json", saveCache.toString());
		}
	}
	public static void removeUserInfo(DUserInfo userInfo) {
			List<DUserInfo> savedUsers = getUserInfo();
			if(savedUsers ==null||savedUsers.isEmpty()){
				return ;
			}
			JSONArray saveCache = new JSONArray();
			// others put in cache
			for (DUserInfo dUserInfo : savedUsers) {
				String tempuid = dUserInfo.uid;
				// skip the user being removed
				if(userInfo.uid.equals(tempuid)){
					continue;
				}
				saveCache.put(dUserInfo.toJson());
			}
			
			SDCardUtils.writeData2SDCard("", "userInfo.json", saveCache.toString());
		
	}

	/**
	 * 获取临时用户的 信息
	 */
	public static DUserInfo getVisiterUserinfo(){
		String userInfoJson = SDCardUtils.readData2SDCard("", "userInfo.json");
		if(StringUtils.isBlank(userInfoJson)){
			return null;
		}
		List<DUserInfo> userInfos = getUserInfo();
		for (DUserInfo dUserInfo : userInfos) {
			// Returns the first entry whose type is 1, or null if there is none.
			if(dUserInfo.getType()==1){
				return dUserInfo;
			}
		}
		return null;
	}

	/**
	 * 获取最后一次登录的账号
	 */
	public static DUserInfo getLastUserinfo(){
		List<DUserInfo> list = getUserInfo();
		if(list!=null&& !list.isEmpty()){
			// Index 0 holds the user last passed to saveUserInfo, since that method writes it
			// first.
			return list.get(0);
		}
		return null;
	}
	
}
