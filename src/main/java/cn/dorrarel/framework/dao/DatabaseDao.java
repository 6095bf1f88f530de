/*
 * Declares generic query, update, create and delete operations keyed by entity class, with every
 * id typed as Integer; the builder methods return query, update and delete builders so callers can
 * compose their own statements.
 */
package cn.dorrarel.framework.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.Collection;
import java.util.List;

/**
 * Database dao
 */
public interface DatabaseDao {

	public <T> QueryBuilder<T, Integer> getQueryBuilder(Class<T> clazz);

	public <T> List<T> queryAll(Class<T> clazz);

	public <T> T queryForId(Class<T> clazz, Integer id);

	/**
	 * Looks up the stored row whose id matches the id held in obj.
	 */
	public <T> T queryForSameId(T obj);

	public <T> int update(T data);

	public <T> int update(Class<T> clazz, PreparedUpdate<T> preparedUpdate);

	public <T> UpdateBuilder<T, Integer> updateBuilder(Class<T> clazz);

	/**
	 * Changes the stored id of data's row to newId.
	 */
	public <T> int updateId(T data, Integer newId);

	public <T> int create(T data);

	public <T> Dao.CreateOrUpdateStatus createOrUpdate(T data);

	public <T> long countOf(Class<T> clazz);

	public <T> int delete(Class<T> clazz, Collection<T> datas);

	public <T> int delete(Class<T> clazz, PreparedDelete<T> preparedDelete);

	public <T> int delete(T data);

	public <T> DeleteBuilder<T, Integer> deleteBuilder(Class<T> clazz);

	public <T> int deleteById(Class<T> clazz, Integer id);

	public <T> int deleteIds(Class<T> clazz, Collection<Integer> ids);

	/**
	 * Returns rows whose column fieldName equals value; the element type T is not tied to clazz by
	 * the signature.
	 */
	public <T> List<T> queryForEq(Class<? extends Object> clazz,
			String fieldName, Object value);

}
