/*
 * Holds descriptive strings for one device entry and can go through Java object streams because it
 * implements Serializable. Name, icon and the two help texts each come twice, as a plain value and
 * a _local value. Every accessor just stores or returns its one field, so nothing keeps a pair in
 * step.
 */
package com.lanbetro.tv.Carcam.common.bean;

import java.io.Serializable;

public class DeviceInfo  implements Serializable
{
	private String name;
	private String icon;
	private String cnhelp;
	private String enhelp;
	private String ver;
	private String name_local;
	private String icon_local;
	private String cnhelp_local;
	private String enhelp_local;	
	/**
	 * objectName uses standard getter and setter names, unlike the underscore-style accessors of
	 * the other fields.
	 */
	private String objectName;
	
	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String get_name()
	{
		return name;
	}
	/**
	 * The parameters carry a str prefix, but each setter writes straight to its field with no
	 * checks, so null is accepted.
	 */
	public void set_name(String strName)
	{
		this.name = strName;
	}
	public String get_icon()
	{
		return icon;
	}
	public void set_icon(String strIcon)
	{
		this.icon = strIcon;
	}
	public String get_cnhelp()
	{
		return cnhelp;
	}
	public void set_cnhelp(String strCnhelp)
	{
		this.cnhelp = strCnhelp;
	}
	public String get_enhelp()
	{
		return enhelp;
	}
	public void set_enhelp(String strEnhelp)
	{
		this.enhelp = strEnhelp;
	}
	public String get_ver()
	{
		return ver;
	}
	public void set_ver(String strVer)
	{
		this.ver = strVer;
	}
	
	public String get_name_local()
	{
		return name_local;
	}
	public void set_name_local(String strName_local)
	{
		this.name_local = strName_local;
	}
	public String get_icon_local()
	{
		return icon_local;
	}
	public void set_icon_local(String strIcon_local)
	{
		this.icon_local = strIcon_local;
	}
	public String get_cnhelp_local()
	{
		return cnhelp_local;
	}
	public void set_cnhelp_local(String strCnhelp_local)
	{
		this.cnhelp_local = strCnhelp_local;
	}
	public String get_enhelp_local()
	{
		return enhelp_local;
	}
	public void set_enhelp_local(String strEnhelp_local)
	{
		this.enhelp_local = strEnhelp_local;
	}

}
