/*
 * Implements the dao interface by fetching, for each call, the helper's cached DAO for the entity
 * class and passing the call straight to it. The class comes either from the clazz argument or,
 * for methods given only an object, from that object's runtime class. Because these are ORMLite
 * runtime-exception DAOs, SQL failures surface as unchecked exceptions rather than SQLException.
 */
package cn.dorrarel.framework.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.Collection;
import java.util.List;

/**
 * Database access through the per-class DAOs of a {@link DatabaseHelper}.
 */
@SuppressWarnings("unchecked")
public class DatabaseHandler implements DatabaseDao {
	/**
	 * Shared with the loader; its DAO cache makes repeated calls for one class reuse a single DAO.
	 */
	private DatabaseHelper mHelper;

	public <T> DatabaseHandler(DatabaseHelper helper) {
		mHelper = helper;
	}

	@Override
	public <T> QueryBuilder<T, Integer> getQueryBuilder(Class<T> clazz) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.queryBuilder();
	}

	public <T> List<T> queryAll(Class<T> clazz) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.queryForAll();
	}

	public <T> T queryForId(Class<T> clazz, Integer id) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.queryForId(id);
	}

	public <T> T queryForSameId(T obj) {
		// Uses the object's runtime class, so a null obj throws and a subclass instance looks up
		// the DAO of the subclass, not of a parent class.
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao((Class<T>) obj.getClass());
		return dao.queryForSameId(obj);
	}

	public <T> int update(T data) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao((Class<T>) data.getClass());
		// Finds the row by data's id and returns the number of rows updated.
		return dao.update(data);
	}

	public <T> int update(Class<T> clazz, PreparedUpdate<T> preparedUpdate) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.update(preparedUpdate);
	}

	public <T> UpdateBuilder<T, Integer> updateBuilder(Class<T> clazz) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.updateBuilder();
	}

	public <T> int updateId(T data, Integer newId) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao((Class<T>) data.getClass());
		// data's current id picks the row; its id column is rewritten to newId.
		return dao.updateId(data, newId);
	}

	public <T> int create(T data) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao((Class<T>) data.getClass());
		return dao.create(data);
	}

	public <T> Dao.CreateOrUpdateStatus createOrUpdate(T data) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao((Class<T>) data.getClass());
		// Creates the row when data's id is absent from the table, otherwise updates it; the
		// status reports which happened and how many rows changed.
		return dao.createOrUpdate(data);
	}

	public <T> long countOf(Class<T> clazz) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.countOf();
	}

	@Override
	public <T> int delete(Class<T> clazz, Collection<T> datas) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		// Deletes the rows matching the ids of the given objects and returns how many were
		// removed.
		return dao.delete(datas);
	}

	@Override
	public <T> int delete(Class<T> clazz, PreparedDelete<T> preparedDelete) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.delete(preparedDelete);
	}

	@Override
	public <T> int delete(T data) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao((Class<T>) data.getClass());
		return dao.delete(data);
	}

	@Override
	public <T> DeleteBuilder<T, Integer> deleteBuilder(Class<T> clazz) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.deleteBuilder();
	}

	@Override
	public <T> int deleteById(Class<T> clazz, Integer id) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.deleteById(id);
	}

	@Override
	public <T> int deleteIds(Class<T> clazz, Collection<Integer> ids) {
		RuntimeExceptionDao<T, Integer> dao = mHelper.getClassDao(clazz);
		return dao.deleteIds(ids);
	}

	@Override
	public <T> List<T> queryForEq(Class<? extends Object> clazz,
			String fieldName, Object value) {
		// A raw DAO is used because clazz is wildcard-typed; the returned list is cast unchecked
		// to the caller's T.
		RuntimeExceptionDao dao = mHelper.getClassDao(clazz);
		return dao.queryForEq(fieldName, value);
	}
}
