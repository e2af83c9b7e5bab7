package com.hikvision.swdf.util.validator;

/**
 * 
 * IvmsValidator.java
 * <p>
 * 描述:ivms校验器接口.
 * </p>
 */
public interface IvmsValidator {

	/**
	 * 校验是否通过.
	 * 
	 * @param value
	 *            校验值
	 * @return 是否校验成功
	 */
	public boolean validate(Object value);

	/**
	 * 校验失败后，国际化的key值.
	 * 
	 * @return key值
	 */
	public String getMessageKey();

	/**
	 * 是否短路校验.
	 * 
	 * @return 是否短路校验
	 */
	public boolean isShortCircuit();

	/**
	 * 设置是否短路校验.
	 * 
	 * @param shortCircuit
	 *            是否短路校验
	 */
	public void setShortCircuit(boolean shortCircuit);

	/**
	 * 设置域监听
	 * 
	 * @param ivmsFieldWatcher
	 *            IvmsFieldWatcher
	 */
	public void setIvmsFieldWatcher(IvmsFieldWatcher ivmsFieldWatcher);
}
