/*
 * Static helpers that turn server JSON replies into model lists. Each expects a top-level array
 * whose first object holds the list under a fixed key (dislist, commlist or prolist). Each builds
 * one model object per element in order and throws JSONException if the wrapper or any required
 * field is missing. Remark entries also become DiscoveryInfo, filling only id, nickname, profile,
 * memsort and Dt.
 */
package com.veltalia.km.parser;

import com.veltalia.km.object.DiscoveryInfo;
import com.veltalia.km.object.ProductInfos;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserJson {

	public static ArrayList<DiscoveryInfo> parserDiscovery(String json)
			throws JSONException {
		ArrayList<DiscoveryInfo> lsRes = new ArrayList<DiscoveryInfo>();
		JSONArray array = new JSONArray(json);
		array = array.getJSONObject(0).getJSONArray("dislist");

		for (int i = 0; i < array.length(); i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			DiscoveryInfo resInfo = new DiscoveryInfo();
			resInfo.setId(jsonObject.getString("disid"));
			resInfo.setMemid(jsonObject.getString("memid"));
			// pictures are optional
			try {
				resInfo.setPic1(jsonObject.getString("dispic1"));
			} catch (Exception e) {

			}
			try {
				resInfo.setPic2(jsonObject.getString("dispic2"));
			} catch (Exception e) {
			}
			try {
				resInfo.setPic3(jsonObject.getString("dispic3"));
			} catch (Exception e) {
			}
			try {
				resInfo.setPic4(jsonObject.getString("dispic4"));
			} catch (Exception e) {
			}
			// From here every key is required; getDouble also accepts numeric strings such as
			// "3.5" and throws on anything it cannot parse.
			resInfo.setName(jsonObject.getString("nickname"));
			resInfo.setProfile(jsonObject.getString("profile"));
			resInfo.setComment(jsonObject.getString("commentsum"));
			resInfo.setDistance(jsonObject.getString("distance"));
			resInfo.setLat(jsonObject.getDouble("latitude"));
			resInfo.setLng(jsonObject.getDouble("longitude"));
			resInfo.setTel(jsonObject.getString("memtel"));
			resInfo.setMem_sort(jsonObject.getDouble("memsort"));
			resInfo.setTime(jsonObject.getString("Dt"));
			
			
			lsRes.add(resInfo);
		}
		return lsRes;
	}

	public static ArrayList<DiscoveryInfo> parserRemark(String json)
			throws JSONException {
		ArrayList<DiscoveryInfo> lsRemark = new ArrayList<DiscoveryInfo>();
		DiscoveryInfo info;
		JSONObject jsonObject;
		JSONArray arr = new JSONArray(json);
		// Same wrapper shape as parserDiscovery, read from commlist; an empty list yields an empty
		// result rather than an error.
		arr = arr.getJSONObject(0).getJSONArray("commlist");
		for (int i = 0; i < arr.length(); i++) {
			info = new DiscoveryInfo();
			jsonObject = arr.getJSONObject(i);
			info.setId(jsonObject.getString("id"));
			info.setName(jsonObject.getString("nickname"));
			info.setProfile(jsonObject.getString("profile"));
			info.setMem_sort(jsonObject.getDouble("memsort"));
			info.setTime(jsonObject.getString("Dt"));
			lsRemark.add(info);
		}

		return lsRemark;
	}

	public static ArrayList<ProductInfos> parserProducts(String json) throws JSONException
	{
		ArrayList<ProductInfos> lsRes = new ArrayList<ProductInfos>();
		JSONArray array = new JSONArray(json);
		array = array.getJSONObject(0).getJSONArray("prolist");

		for (int i = 0; i < array.length(); i++) {

			JSONObject obj =  array.getJSONObject(i);

			ProductInfos resInfo = new ProductInfos();
			resInfo.setId(obj.getString("proid"));
			resInfo.setName(obj.getString("proname"));
			// price and memprice are stored as strings, so no numeric check happens here.
			resInfo.setPrice(obj.getString("price"));
			resInfo.setSale(obj.getString("memprice"));
			resInfo.setImg(obj.getString("propic"));
			lsRes.add(resInfo);
		}
		return lsRes;
	}
}
