/*
 * Holds one discovery post or comment as plain getters and setters with no checks, so each string
 * stays null and each number 0 until it is set. The coordinates are doubles. mem_sort is a double
 * too, and DetailActivity compares it with 1 to decide whether to show the menu button.
 */
package com.veltalia.km.object;

/**
 * A discovery post or a comment on one, as ParserJson reads it. Pictures are null when the post has none.
 */
public class DiscoveryInfo {

	/**
	 * Post id, used in the comment and favourite request URLs.
	 */
	private String id;
	/**
	 * Member id of the poster; DetailActivity passes it on as GlobalValue.res_id to open that
	 * member's menu.
	 */
	private String memid;
	private String pic1;
	private String pic2;
	private String pic3;
	private String pic4;
	private String name;
	private String profile;
	private String comment;
	/**
	 * Distance as text; DetailActivity appends 米 when showing it.
	 */
	private String distance;
	private String tel;
	private String time;
	private double lat;
	private double lng;
	private double mem_sort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMemid() {
		return memid;
	}

	public void setMemid(String memid) {
		this.memid = memid;
	}

	public String getPic1() {
		return pic1;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public void setPic3(String pic3) {
		this.pic3 = pic3;
	}

	public String getPic4() {
		return pic4;
	}

	public void setPic4(String pic4) {
		this.pic4 = pic4;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getMem_sort() {
		return mem_sort;
	}

	public void setMem_sort(double mem_sort) {
		this.mem_sort = mem_sort;
	}
}
