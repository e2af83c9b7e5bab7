/*
 * Line-based text encoder that only fixes the charset; the delimiter stays at TextLineEncoder's
 * default.
 */
package com.hikvision.swdf.util.network.socket.mina.codec;

import java.nio.charset.Charset;

import org.apache.mina.filter.codec.textline.TextLineEncoder;

/**
 * 默认编码器：按行编码文本
 */
public class IvmsDefaultEncoder extends TextLineEncoder {

    public IvmsDefaultEncoder(Charset charset) {
        super(charset);
    }
}
