/*
 * Line-based text decoder that only fixes the charset; delimiter and line-length limits stay at
 * TextLineDecoder's defaults.
 */
package com.hikvision.swdf.util.network.socket.mina.codec;

import java.nio.charset.Charset;

import org.apache.mina.filter.codec.textline.TextLineDecoder;

/**
 * 默认解码器：按行解码文本
 */
public class IvmsDefaultDecoder extends TextLineDecoder {

    public IvmsDefaultDecoder(Charset charset) {
        super(charset);
    }
}
