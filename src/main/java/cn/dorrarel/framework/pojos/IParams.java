/*
 * Describes one server request: the action to call, the transport to use, the parser and result
 * class that turn the response into an IResult, and upload data, file name, version and caching
 * settings. DataServiceLinker reads these getters to build the URL, to choose the transport from
 * getDoType, and to label the parsed result with getTag.
 */
package cn.dorrarel.framework.pojos;

import cn.dorrarel.framework.dao.DatabaseDao;
import cn.dorrarel.framework.json.IParser;

public interface IParams {
    /**
     * Transport codes returned by getDoType. DataServiceLinker treats Do_DEFAULT exactly like
     * DO_POST; any other value sends no request and yields a null result.
     */
    public static final int DO_POST = 0;
    public static final int DO_GET = 1;
    public static final int DO_UPLOAD = 2;
    public static final int DO_DOWNLOAD = 3;
    public static final int Do_DEFAULT = 4;

    /**
     * 设置此次请求的对象的tag，主要用来和返回的对象对应，用于识别是哪次请求。
     */
    public void setTag(Object tag);

    /**
     * 获得此次请求对象的tag，代表着此次请求对象的标识。
     */
    public Object getTag();

    /**
     * 此次请求的对象的行为，访问服务器的哪个具体接口。
     */
    public String getAction();

    /**
     * 获得结果的解析者
     */
    public IParser getParser();

    /**
     * 获得解析结果Result的类对象
     */
    public Class<? extends IResult> getResultClass();

    /**
     * 请求方式，取值为DO_POST、DO_GET、DO_UPLOAD、DO_DOWNLOAD或Do_DEFAULT。
     */
    public int getDoType();

    /**
     * 把服务器返回的数据缓存起来的方式
     */
    public int getCacheType();

    /**
     * 缓存时的id唯一标识
     */
    public String getId();

    /**
     * 是否先去服务器获取最新的数据，在使用缓存时才有意义。
     */
    public boolean isCacheNewest();

    /**
     * 服务器数据的版本号，会作为version参数附加到请求地址上。
     */
    public String getVersion();

    /**
     * 把服务器返回的结果缓存到数据库时使用的DatabaseDao。
     */
    public DatabaseDao getCacheDatabaseDao();

    /**
     * 上传时提交的数据，以byte[]形式返回。
     */
    public byte[] getBlocks();

    /**
     * 获得除了行为和Url上的key-value对以外的公共参数。
     */
    public Object getCommonParams();

    /**
     * 上传或下载文件时使用的文件名。
     */
    public String getFileName();

    /**
     * 请求的对象是否是文件，和getDoType方法一起使用，用于表明此次访问是否是文件上传。
     */
    public boolean isFile();

    /**
     * 此标志指定是不是使用绝对路径地址。如果为true，则行为必须是完整的url地址。
     */
    public boolean isAbsoluteUrl();
}
