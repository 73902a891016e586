/*
 * Records one browsing history entry of either kind, told apart by the isdetail string. The list
 * constructor fills game, area, server, camp and category ids with their names; the detail
 * constructor fills ids plus prices, tags, name, a combined area text, product id and server type.
 * Fields that the chosen constructor does not set stay null, so readers must check isdetail before
 * using them. Only getters are declared, so the fields cannot be changed through this class after
 * construction.
 */
package com.britenix.android.game5173.model;

/**
 * 浏览足迹。isdetail 为 "true" 时是一件商品，为 "false" 时是一个商品列表（游戏区服）。
 */
public class Footprint {

	/**
	 * Not assigned by either constructor, so get_id returns 0 unless it is filled in some other
	 * way.
	 */
	private int _id; // 主键ID

	private long time; // 浏览时间

	/**
	 * A string, not a boolean, so checks must compare against the text "true" or "false".
	 */
	private String isdetail;

	private String gameid;
	private String gameName;
	private String areaid;
	private String areaname;
	private String serverid;
	private String servername;
	private String campid;
	private String campname;
	private String basictypeid;
	private String cateid;

	private String realitemprice;
	private String price;
	/**
	 * Splitting "a;b" on ";" gives two tags; an empty string gives one empty element.
	 */
	private String signList; // 以";"分隔的标签
	private String name;
	private String areaNameServerCamp;
	private String productid;
	private String servertype;

	public Footprint() {
	}

	/** 商品列表足迹 */
	public Footprint(String basictypeid, String gameid, String gameName,
			String areaid, String areaname, String serverid,
			String servername, String campid, String campname, String cateid,
			long time, String isdetail) {
		// For list entries, the price fields, name, signList, areaNameServerCamp, productid and
		// servertype stay null.
		this.basictypeid = basictypeid;
		this.gameid = gameid;
		this.gameName = gameName;
		this.areaid = areaid;
		this.areaname = areaname;
		this.serverid = serverid;
		this.servername = servername;
		this.campid = campid;
		this.campname = campname;
		this.cateid = cateid;
		this.time = time;
		this.isdetail = isdetail;
	}

	/** 商品详情足迹 */
	public Footprint(long time, String gameid, String areaid, String serverid,
			String basictypeid, String realitemprice, String price,
			String signList, String name, String areaNameServerCamp,
			String productid, String servertype, String isdetail) {
		// For detail entries, gameName, areaname, servername, campid, campname and cateid stay
		// null; areaNameServerCamp holds the combined text instead.
		this.time = time;
		this.gameid = gameid;
		this.areaid = areaid;
		this.serverid = serverid;
		this.basictypeid = basictypeid;
		this.realitemprice = realitemprice;
		this.price = price;
		this.signList = signList;
		this.name = name;
		this.areaNameServerCamp = areaNameServerCamp;
		this.productid = productid;
		this.servertype = servertype;
		this.isdetail = isdetail;
	}

	public int get_id() {
		return _id;
	}

	public String getIsdetail() {
		return isdetail;
	}

	public String getGameid() {
		return gameid;
	}

	public String getGameName() {
		return gameName;
	}

	public String getAreaid() {
		return areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public String getServerid() {
		return serverid;
	}

	public String getServername() {
		return servername;
	}

	public String getCampid() {
		return campid;
	}

	public String getCampname() {
		return campname;
	}

	public String getBasictypeid() {
		return basictypeid;
	}

	public String getCateid() {
		return cateid;
	}

	public String getRealitemprice() {
		return realitemprice;
	}

	public String getPrice() {
		return price;
	}

	public String getSignList() {
		return signList;
	}

	public String getName() {
		return name;
	}

	public String getAreaNameServerCamp() {
		return areaNameServerCamp;
	}

	public String getProductid() {
		return productid;
	}

	public String getServertype() {
		return servertype;
	}

}
