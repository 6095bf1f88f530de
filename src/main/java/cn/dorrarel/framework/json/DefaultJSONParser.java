/*
 * Turns a JSON server response into an instance of mClazz with Gson. When the request params ask
 * for it, it also stores the result in a database cache keyed by an MD5 of the params plus a cache
 * type. Both parse paths end by putting a fresh mClazz instance in mResult if parsing left it
 * null, so callers get an empty result object instead of null.
 */
package cn.dorrarel.framework.json;

import cn.dorrarel.framework.dao.DatabaseDao;
import cn.dorrarel.framework.pojos.CacheBean;
import cn.dorrarel.framework.pojos.IParams;
import cn.dorrarel.framework.pojos.IResult;
import cn.dorrarel.framework.util.FUtils;
import cn.dorrarel.framework.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

/**
 * JSON默认解析
 * 
 * 
 */
public class DefaultJSONParser extends ByteParserParser {
	
	@Override
	protected final void parse(byte[] bytes) {
		// new String(bytes) decodes with the platform default charset.
		String json = new String(bytes);
		Log.d(TAG, "json from server: " + json);
		try {
			Gson gson = new Gson();
			mResult = gson.fromJson(json, mClazz);
		} catch (Exception e) {
			Log.w(e.getMessage(), e);
		} finally {
			if (mResult == null) {
				try {
					mResult = mClazz.newInstance();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Gson reads the stream directly here, so the byte buffering of the base class and
	 * parse(byte[]) are not used on this path.
	 */
	@Override
	protected void parseInputStream(InputStream in, IParams params) throws JSONParseException {
		if (in == null) {
			Log.w(TAG, "the inputStream is null.");
			return;
		}
		
		try {
			Reader reader = new InputStreamReader(in);
			Gson gson = new Gson();
			Class<? extends IResult> claz = mClazz;
			mResult = gson.fromJson(reader, claz);
			
			// 是否缓存
			if (params.isCacheNewest()) {
				int type = params.getCacheType();
				String action = FUtils.getParamsMD5(params);

				DatabaseDao dao = params.getCacheDatabaseDao();
				CacheBean cb = new CacheBean();
				cb.action = action;
				cb.className = claz.getName();
				// The cache stores the result re-serialized by Gson, not the raw response text.
				cb.data = gson.toJson(mResult);
				cb.type = type;
				QueryBuilder<CacheBean, Integer> builder = dao.getQueryBuilder(CacheBean.class);
				builder.distinct().where().eq("md5", action).and().eq("type", type);
				List<CacheBean> beans = builder.query();
				int result = -1;
				// Rows match on md5 equal to the params hash and on type. If one exists, its id is
				// copied into cb so update overwrites that row instead of inserting a second one.
				if (beans.isEmpty()) {
					result = dao.create(cb);
					Log.i(TAG, "insert value: " + cb + ", " + "\nresult: " + result);
				} else {
					CacheBean exist = beans.get(0);
					cb.id = exist.id;
					result = dao.update(cb);
					Log.i(TAG, "update value: " + cb + ", result: " + result);
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			// Only malformed JSON reaches the caller, as JSONParseException; any other failure,
			// including database errors, is just logged.
			throw new JSONParseException();
		} catch (Exception e) {
			Log.w(e.getMessage(), e);
		} finally {
			// This block also runs before a JSONParseException propagates, so mResult still
			// becomes a default instance unless newInstance itself fails.
			if (mResult == null) {
				try {
					mResult = mClazz.newInstance();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
