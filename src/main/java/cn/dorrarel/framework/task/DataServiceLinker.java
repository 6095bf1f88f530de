/*
 * Turns an IParams request into an HTTP call and a parsed IResult. getResultByParams builds the
 * URL from the host, the action and a fixed platform and version suffix. It then picks doGet,
 * doPost, doUpload or doDownload from getDoType and hands the response stream to the request's
 * parser. Finally it maps selected server result codes to NetException subclasses. Each linker
 * owns one HttpNetConnection built from its Context.
 */
package cn.dorrarel.framework.task;

import android.content.Context;
import android.text.TextUtils;

import cn.dorrarel.framework.FrameworkLoader;
import cn.dorrarel.framework.json.IParser;
import cn.dorrarel.framework.json.JSONParseException;
import cn.dorrarel.framework.net.HttpNetConnection;
import cn.dorrarel.framework.net.OnDownloadProgressListener;
import cn.dorrarel.framework.net.OnUploadProgressListener;
import cn.dorrarel.framework.net.exception.InvalidTokenException;
import cn.dorrarel.framework.net.exception.LoginOtherNoticeException;
import cn.dorrarel.framework.net.exception.NetArgumentException;
import cn.dorrarel.framework.net.exception.NetConnectionException;
import cn.dorrarel.framework.net.exception.NetException;
import cn.dorrarel.framework.net.exception.NoNetException;
import cn.dorrarel.framework.net.exception.ServiceStopException;
import cn.dorrarel.framework.net.exception.SpecifyStatusCodeException;
import cn.dorrarel.framework.net.exception.TimeoutException;
import cn.dorrarel.framework.pojos.IParams;
import cn.dorrarel.framework.pojos.IResult;
import cn.dorrarel.framework.util.FUtils;
import cn.dorrarel.framework.util.Log;

import java.io.InputStream;
import java.util.Map;

/**
 * 此类把{@linkplain HttpNetConnection}和{@linkplain IParams}一起联系起来，实现根据 IParams对象发送请求，把返回的数据转化为
 * IResult对象
 */
class DataServiceLinker {
    private static final String TAG = "framework"; // 默认标签，用于Log对象的打印标签
    private HttpNetConnection mConn;

    /**
     * 创建一个DataServiceLinker对象，只需传入一个context对象。
     * 
     * @param context
     * @throws IllegalArgumentException
     *             context为空时抛出
     */
    DataServiceLinker(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null.");
        }
        mConn = new HttpNetConnection(context);
    }
    /**
     * 根据参数发送请求，得到最后的结果。
     * 
     * @param params
     * @param host
     * @param encoding
     * @param ori
     *            在上传时，需要的监听者
     * @param odl
     *            在下载时，需要的监听者
     * @return
     * @throws NetException
     */
    IResult getResultByParams(IParams params, String host, String encoding, OnUploadProgressListener ori,
            OnDownloadProgressListener odl) throws NetException {
        // Both values are required, and the caller receives a NetArgumentException rather than a
        // null result.
        if (params == null || host == null) {
            Log.e(TAG, "params or host is null. params: " + params + ", host: " + host);
            throw new NetArgumentException("params or host must not be null.");
        }
        String action = params.getAction();// 获取行为
        Log.d(TAG, "host: " + host + "\n" + "url: " + action);
        // 域名后面补上?，行为作为查询串的开头
        if (!host.endsWith("?")) {
            StringBuilder sb = new StringBuilder(host.length() + 1);
            host = sb.append(host).append("?").toString();
        }
        Log.i(TAG, "host: " + host + "\n" + "url: " + action);
        if (params.isAbsoluteUrl()) { // 如果是绝对地址
            // For an absolute request the action is the whole URL and the host built above is
            // dropped. An empty action returns null without sending any request.
            host = action;
            Log.d("may", "you set absolute address. host: " + host);
            if (TextUtils.isEmpty(action)) {
                Log.w(TAG, "WARN: the url is null, nothing to do.");
                return null;
            }
        } else {
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "WARN: you must set the host address before request.");
                return null;
            }
            StringBuilder sb = new StringBuilder(127).append(host).append(action);

            if (!action.endsWith("&")) { // 如果一开始就没有以&结尾，那就要加上此。
                sb.append("&");
            }
            host = sb.toString();
            Log.d("may", "all url: " + host);
        }
        if (!host.endsWith("&")) {
            host = host + "&";
        }
        host = host + "platform=1&version=" + params.getVersion();

        InputStream is = null;
        // Do_DEFAULT falls back to POST. An unknown type leaves is null, which parseResult turns
        // into a null result.
        switch (params.getDoType()) {
        case IParams.DO_POST:
            is = doPost(params, host, encoding);
            break;
        case IParams.DO_GET:
            is = doGet(params, host);
            break;
        case IParams.DO_UPLOAD:
            is = doUpload(params, host, encoding, ori);
            break;
        case IParams.DO_DOWNLOAD:
            is = doDownload(params, host, encoding, odl);
            break;
        case IParams.Do_DEFAULT:
            is = doPost(params, host, encoding);
            break;
        default:
            break;
        }

        Object tag = params.getTag();
        if (tag == null) {
            // When the request has no tag, the final URL labels the result and any parse error, so
            // callers can still match them to the request.
            tag = host;
        }
        IResult result;
        try {
            result = parseResult(params, is);
        } catch (JSONParseException e) {
            Log.w(e.getMessage(), e);
            e.tag = tag;// 如果解析错误，需要把对象的标签置上，以便识别是哪次请求
            throw e;
        }

        if (result != null) {
            result.setTag(tag);
            NetException ex = null;

            int res = result.Result;
            // The codes -2, -19 and -99 map to fixed exceptions that carry the server message in
            // tag. Any other code is checked against the list from
            // FrameworkLoader.getSpecifyStatusCode.
            switch (res) {
            case -2: // 服务器返回的错误代码：令牌无效。
                ex = new InvalidTokenException();
                break;
            case -19: // 服务器返回的错误代码：服务停止。
                ex = new ServiceStopException();
                break;
            case -99: { // 服务器返回的错误代码：在其他地方登录。
                ex = new LoginOtherNoticeException();
                break;
            }
            default:
                int[] array = FrameworkLoader.getSpecifyStatusCode();
                final int size = array.length;
                for (int i = 0; i < size; i++) {
                    // A match throws at once, with tag holding the numeric code and arg1 the
                    // message. For example, a configured 5 and a result of 5 give a
                    // SpecifyStatusCodeException tagged 5.
                    if (array[i] == res) {
                        ex = new SpecifyStatusCodeException();
                        ex.tag = result.Result;
                        ex.arg1 = result.Message;
                        Log.w(TAG, "result: " + result.Result + ", msg: " + result.Message + ", \nexception request url: " + host);
                        throw ex;
                    }
                }
                break;
            }

            if (ex != null) {
                Log.w(TAG, "result: " + result.Result + ", msg: " + result.Message + ", \nexception request url: " + host);
                ex.tag = (result.Message);
                throw ex;
            }
        }
        // Reached with null when there was no stream or parser, so callers must handle a null
        // result that comes without an exception.
        Log.d(TAG, "result: " + result);
        return result;
    }

    private InputStream doGet(IParams params, String host) throws NoNetException, NetConnectionException, TimeoutException {
        String url = map2Url4Get(params, host);
        return mConn.doGet(params.getTag(), url);
    }

    /**
     * The incoming URL already ends with the version pair, so "&" is added before the parameters
     * that FUtils.params2UrlExludeAction builds from params.
     */
    private String map2Url4Get(IParams params, String host) {
        StringBuilder sb = new StringBuilder(23);
        sb.append(host);
        if (!host.endsWith("&")) {
            sb.append("&");
        }
        sb.append(FUtils.params2UrlExludeAction(params));
        return sb.toString();
    }

    private InputStream doPost(IParams params, String url, String encoding) throws NoNetException, NetConnectionException, TimeoutException {
        Map<String, Object> data = postParams(params);
        // The POST body is the map FUtils.object2Map builds from params. The connection tag falls
        // back to the URL when the request has none.
        return mConn.doPost(params.getTag() == null ? url : params.getTag(), url, data, encoding);
    }

    private InputStream doUpload(IParams params, String host, String encoding, OnUploadProgressListener ori) throws NoNetException,
            NetConnectionException, TimeoutException {
        String url = map2Url4Get(params, host);
        // Uploads carry the parameters in the URL's query string and send the payload from
        // getBlocks, flagged by isFile and named by getFileName.
        return mConn.doUpload(params.getTag() == null ? url : params.getTag(), url, encoding, ori, params.getFileName(), params.isFile(),
                params.getBlocks());
    }

    private InputStream doDownload(IParams params, String host, String encoding, OnDownloadProgressListener odl) throws NoNetException,
            NetConnectionException, TimeoutException {
        String url = map2Url4Get(params, host);
        return mConn.doDownload(params.getTag() == null ? url : params.getTag(), url, encoding, odl, params.getFileName());
    }

    private Map<String, Object> postParams(IParams params) {
        return FUtils.object2Map(params);
    }

    private IResult parseResult(IParams params, InputStream is) throws JSONParseException {
        IParser parser = params.getParser();
        IResult result = null;
        // A missing stream or parser is only logged and yields null, not an exception.
        if (is == null || parser == null) {
            Log.w(TAG, "WARN: the parser is null or the inputStream is null. parser: " + parser + ", inputstream: " + is);
        } else {
            // The result class and the input stream are handed to the parser before getParseResult
            // is called.
            parser.setResultClass(params.getResultClass());
            parser.setInputStream(is, params);
            result = parser.getParseResult();
        }
        return result;
    }
}
