package kd.mpscmm.mscon.business.document.service.variable;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Returns a bill's value for a template variable name.
 */
public interface IDocumentVariableService {
	/**
	 * 根据变量名称获取取值
	 *
	 * @param variable 变量名称
	 * @param srcEntity 取值的单据
	 * @return 取值(分录类型为二维数组，首行为表头)
	 */
	Object format(String variable, DynamicObject srcEntity);
}
