/*
 * Serializable bean for one account, with every attribute stored as a String, numbers included.
 * The tests in this document show that mid is the id passed to server calls and that userid is the
 * name used to log in. They also show that leb_num holds the coin count, reading "10" or "30"
 * after awards. Setters store values as given, with no checks, and every field is null until set.
 * Because it is Serializable, a Comment that holds a User can be serialized with it.
 */
package com.welvalin.entity;

import java.io.Serializable;

public class User implements Serializable {

	/**
	 * Account id: the tests pass it to userdetail, saveStore, saveLequan and the other per-user
	 * server calls.
	 */
	private String mid;
	private String mtype;
	/**
	 * Login name: the tests log in again with getUserid() and the password they registered with.
	 */
	private String userid;
	private String uname;
	/**
	 * The tests store "男" or "女" here.
	 */
	private String sex;
	private String rank;
	private String uptime;
	private String exptime;
	/**
	 * Like the other numeric-looking fields, money is a string, so any sum needs parsing first,
	 * and parsing fails on null or empty text.
	 */
	private String money;
	private String email;
	private String scores;
	private String matt;
	private String spacesta;
	private String face;
	private String safequestion;
	private String safeanswer;
	private String jointime;
	private String joinip;
	private String logintime;
	private String loginip;
	private String checkmail;
	private String pai_num;
	private String win_num;
	private String lejuan_sum;
	private String lejuan_num;
	/**
	 * Coin count as decimal text: "30" after the first personal-details save and "10" after the
	 * first feedback of a day, so adding to it means parsing and re-formatting.
	 */
	private String leb_num;
	private String m_type;
	private String m_versions;
	/**
	 * Kept in the form the details page submits, with no zero padding, as in "1991-5-6" for the
	 * date 6 May 1991.
	 */
	private String birthday;
	/**
	 * Holds a code, not a label: the tests save "1500" or "2000", and the details page shows the
	 * label "教师" for "2000".
	 */
	private String vocation;
	/**
	 * Also a code: the tests save "4" and "5", and the details page shows "硕士" for "5".
	 */
	private String education;
	private String mobile;
	/**
	 * Reads "" from the server for an account that never saved it, as one test asserts.
	 */
	private String qq;

	public User() {
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	public String getExptime() {
		return exptime;
	}

	public void setExptime(String exptime) {
		this.exptime = exptime;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getScores() {
		return scores;
	}

	public void setScores(String scores) {
		this.scores = scores;
	}

	public String getMatt() {
		return matt;
	}

	public void setMatt(String matt) {
		this.matt = matt;
	}

	public String getSpacesta() {
		return spacesta;
	}

	public void setSpacesta(String spacesta) {
		this.spacesta = spacesta;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getSafequestion() {
		return safequestion;
	}

	public void setSafequestion(String safequestion) {
		this.safequestion = safequestion;
	}

	public String getSafeanswer() {
		return safeanswer;
	}

	public void setSafeanswer(String safeanswer) {
		this.safeanswer = safeanswer;
	}

	public String getJointime() {
		return jointime;
	}

	public void setJointime(String jointime) {
		this.jointime = jointime;
	}

	public String getJoinip() {
		return joinip;
	}

	public void setJoinip(String joinip) {
		this.joinip = joinip;
	}

	public String getLogintime() {
		return logintime;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}

	public String getLoginip() {
		return loginip;
	}

	public void setLoginip(String loginip) {
		this.loginip = loginip;
	}

	public String getCheckmail() {
		return checkmail;
	}

	public void setCheckmail(String checkmail) {
		this.checkmail = checkmail;
	}

	public String getPai_num() {
		return pai_num;
	}

	public void setPai_num(String pai_num) {
		this.pai_num = pai_num;
	}

	public String getWin_num() {
		return win_num;
	}

	public void setWin_num(String win_num) {
		this.win_num = win_num;
	}

	public String getLejuan_sum() {
		return lejuan_sum;
	}

	public void setLejuan_sum(String lejuan_sum) {
		this.lejuan_sum = lejuan_sum;
	}

	public String getLejuan_num() {
		return lejuan_num;
	}

	public void setLejuan_num(String lejuan_num) {
		this.lejuan_num = lejuan_num;
	}

	public String getLeb_num() {
		return leb_num;
	}

	public void setLeb_num(String leb_num) {
		this.leb_num = leb_num;
	}

	public String getM_type() {
		return m_type;
	}

	public void setM_type(String m_type) {
		this.m_type = m_type;
	}

	public String getM_versions() {
		return m_versions;
	}

	public void setM_versions(String m_versions) {
		this.m_versions = m_versions;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getVocation() {
		return vocation;
	}

	public void setVocation(String vocation) {
		this.vocation = vocation;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}
}
