/*
 * Gives MINA a decoder and encoder per session by looking them up under the session id as a
 * string. Codecs stored with setDecoder or setEncoder under that key replace the shared default
 * pair built from the charset; sessions without an entry get the defaults. Keys must be the
 * decimal session id to be found.
 */
package com.hikvision.swdf.util.network.socket.mina.codec;

import com.ivms6.core.util.StringUtils;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class IvmsCodecFactoryAdapter implements ProtocolCodecFactory {

	private Map<String, ProtocolDecoder> decoderPool;
	private Map<String, ProtocolEncoder> encoderPool;

	private ProtocolDecoder defaultDecoder;
	private ProtocolEncoder defaultEncoder;

	public IvmsCodecFactoryAdapter() {
		// The fallback codecs use the platform default charset.
		this(Charset.defaultCharset());
	}
	
	public IvmsCodecFactoryAdapter(Charset charset) {
		decoderPool = new ConcurrentHashMap<String, ProtocolDecoder>();
		encoderPool = new ConcurrentHashMap<String, ProtocolEncoder>();
		defaultDecoder = new IvmsDefaultDecoder(charset);
		defaultEncoder = new IvmsDefaultEncoder(charset);
	}
	
	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {

		// Appending "" turns the long id into decimal text, so session id 42 looks up key "42".
		ProtocolDecoder decoder = decoderPool.get(session.getId() + "");
		if (decoder == null) {
			return defaultDecoder;
		} else {
			return decoder;
		}
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {

		ProtocolEncoder encoder = encoderPool.get(session.getId() + "");
		if (encoder == null) {
			return defaultEncoder;
		} else {
			return encoder;
		}
	}

	public void setEncoder(String key, ProtocolEncoder encoder) {
		// Keys that StringUtils.isEmpty rejects are skipped without storing anything.
		if (StringUtils.isEmpty(key)) {
			return;
		}
		encoderPool.put(key, encoder);
	}

	public void removeEncoder(String key) {
		encoderPool.remove(key);
	}

	public void setDecoder(String key, ProtocolDecoder decoder) {
		if (StringUtils.isEmpty(key)) {
			return;
		}
		decoderPool.put(key, decoder);
	}

	public void removeDecoder(String key) {
		decoderPool.remove(key);
	}

}
