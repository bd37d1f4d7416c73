/*
 * Enumerates member-related variables, each with a display label and description, and looks one up
 * by declaration position.
 */
package com.veldanex.im.util;

public enum SMSVar {

	name("姓名","会员姓名"),
	ladyOrGentleman("称呼","先生或女士"),
	birthday("生日","会员生日"),
	email("邮箱","会员邮箱"),
	cardNo("卡号","会员分配的卡号");
	
	public final String label;//显示名称
	public final String desc;//功能描述
	
	private SMSVar(String label, String desc){
		this.label = label;
		this.desc = desc;
	}
	
	/**
	 * Scans all constants; an ordinal outside 0–4, such as 5 or -1, returns null.
	 */
	public static SMSVar getByOrdinal(int ordinal){
		for(SMSVar var:SMSVar.values()){
			if(var.ordinal()==ordinal){
				return var;
			}
		}
		return null;
	}
}
