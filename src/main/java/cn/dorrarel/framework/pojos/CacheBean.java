/*
 * An ORMLite table row. The field action is stored in the md5 column, meant for the hex key that
 * FUtils.getParamsMD5 builds. id is generated by the database on insert, so a bean not yet stored
 * holds 0.
 */
package cn.dorrarel.framework.pojos;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One cached server reply: the MD5 of the request (column md5), the cache type, the class of the
 * result and the result as JSON.
 */
@DatabaseTable(tableName = "cache")
public class CacheBean {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(columnName = "md5")
	public String action;
	@DatabaseField
	public String className;
	@DatabaseField
	public String data;
	@DatabaseField
	public int type;

	@Override
	public String toString() {
		return "CacheBean[id=" + id + ", md5=" + action + ", type=" + type + ", className=" + className + "]";
	}
}
