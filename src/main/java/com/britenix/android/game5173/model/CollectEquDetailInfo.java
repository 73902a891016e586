/*
 * Detail record for one collected equipment item, holding its product id, title, area-server text,
 * type, price and server type, together with three shorter identifier strings. All of them are
 * strings behind plain getters and setters.
 */
package com.britenix.android.game5173.model;

/** 收藏装备:详细详情类 */
public class CollectEquDetailInfo {

	private String gm;
	private String ga;
	private String gs;
	private String productid;
	private String title;
	private String areaserver;
	private String protype;
	/**
	 * The price is kept as a string. A caller that sums or sorts prices must parse it first and
	 * handle text that is not a number; compared as text, "100" sorts before "9".
	 */
	private String proprice;
	private String sigh;
	private String servertype;

	public String getGm() {
		return gm;
	}

	public void setGm(String gm) {
		this.gm = gm;
	}

	public String getGa() {
		return ga;
	}

	public void setGa(String ga) {
		this.ga = ga;
	}

	public String getGs() {
		return gs;
	}

	public void setGs(String gs) {
		this.gs = gs;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAreaserver() {
		return areaserver;
	}

	public void setAreaserver(String areaserver) {
		this.areaserver = areaserver;
	}

	public String getProtype() {
		return protype;
	}

	public void setProtype(String protype) {
		this.protype = protype;
	}

	public String getProprice() {
		return proprice;
	}

	public void setProprice(String proprice) {
		this.proprice = proprice;
	}

	public String getSigh() {
		return sigh;
	}

	public void setSigh(String sigh) {
		this.sigh = sigh;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getServertype() {
		return servertype;
	}

	public void setServertype(String servertype) {
		this.servertype = servertype;
	}

}
