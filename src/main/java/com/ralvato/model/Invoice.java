/*
 * Mutable invoice entry with its number, organisation code and status, all kept as strings exactly
 * as the JSON delivers them.
 */
package com.ralvato.model;

/**
 * 订单包含的货单，由 Gson 从 expressorder/invoice 的 data 填充。
 */
public class Invoice {
	private String invoiceno;
	private String orgCode;
	private String invoicestatus;

	public String getInvoiceno() {
		return invoiceno;
	}
	public void setInvoiceno(String invoiceno) {
		this.invoiceno = invoiceno;
	}
	public String getOrgCode() {
		return orgCode;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
	public String getInvoicestatus() {
		return invoicestatus;
	}
	public void setInvoicestatus(String invoicestatus) {
		this.invoicestatus = invoicestatus;
	}
}
