/*
 * A ByteParserParser subclass whose parse step takes the buffered bytes and does no work with
 * them.
 */
package cn.dorrarel.framework.json;

/**
 * XML默认解析类
 * 
 * 
 */
public class DefaultXMLParser extends ByteParserParser {

    @Override
    protected final void parse(byte[] bytes) {
        // TODO 暂时还不支持
    }
}
