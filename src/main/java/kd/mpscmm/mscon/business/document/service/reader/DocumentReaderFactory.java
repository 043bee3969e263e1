/*
 * Returns a new reader for a PositionType: PANEL, FIELD, TEMPLATE_VERSION or AUTO. A fresh object
 * is created on every call.
 */
package kd.mpscmm.mscon.business.document.service.reader;

import kd.mpscmm.mscon.business.document.consts.PositionType;

/**
 * 阅读器工厂
 */
public class DocumentReaderFactory{

    /***
     * 获取阅读器实例
     * @param positionType 文档位置 | panel | field | template_version | auto
     */
    public static IDocumentReader getReader(PositionType positionType){
        if(PositionType.PANEL == positionType){
            // 面板附件
            return new PanelDocumentReader();
        }

        if(PositionType.FIELD == positionType){
            // 字段附件
            return new BaseDataPropDocumentReader();
        }

        if(PositionType.TEMPLATE_VERSION == positionType){
            // 模板版本附件
            return new TemplateVersionDocumentReader();
        }

        if(PositionType.AUTO == positionType){
            // 自动扫描全部附件
            return new AutoScanDocumentReader();
        }
        // Any other value, including null, yields no reader, so callers must check the result for
        // null.
        return null;
    }
}
