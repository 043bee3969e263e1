package kd.mpscmm.mscon.business.esign.service;

import java.util.Map;

import kd.bos.entity.operate.result.OperationResult;

/**
 * 电子签章服务
 */
public interface IElectronicService {

    /**
     * 生成合同
     * @param argMap
     * @return
     */
    default OperationResult create(Map<String, Object> argMap) {
        // Every default returns null rather than a failed result. Callers of an implementation
        // that does not override a method must handle null.
        return null;
    }

    /**
     * 上传合同
     * @param argMap
     * @return
     */
    default OperationResult upload(Map<String, Object> argMap){
        return null;
    }

    /**
     * 获取签署地址
     * @param argMap
     * @return
     */
    default OperationResult getSignUrl(Map<String, Object> argMap) {
        return null;
    }

    /**
     * 发送签署短信
     * @param argMap
     * @return
     */
    default OperationResult sendSignUrl(Map<String, Object> argMap) {
        return null;
    }

    /**
     * 撤销签署
     * @param argMap
     * @return
     */
    default OperationResult revoke(Map<String, Object> argMap) {
        return null;
    }

    /**
     * 获取签署文件地址
     * @param argMap
     * @return
     */
    default OperationResult getFileUrl(Map<String, Object> argMap) {
        return null;
    }

}
