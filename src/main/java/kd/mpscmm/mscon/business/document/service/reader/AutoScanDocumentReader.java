/*
 * Collects every document of one record by running the field-attachment, attachment-panel and
 * template-version readers in that order and concatenating their results without removing
 * duplicates. Each sub-reader loads the bill again by itself, and the same position filter is
 * passed unchanged to all three.
 */
package kd.mpscmm.mscon.business.document.service.reader;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.mscon.business.document.pojo.Document;

/**
 * 扫描附件文档阅读器
 */
public class AutoScanDocumentReader implements IDocumentReader{


    @Override
    public List<Document> read(String entity, Object pkId,String position) {
        List<Document> fileList = new ArrayList<>();
        // 字段附件
        BaseDataPropDocumentReader fieldReader = new  BaseDataPropDocumentReader();
        fileList.addAll(fieldReader.read(entity,pkId,position));
        // 附件面板
        PanelDocumentReader documentPanelReader = new PanelDocumentReader();
        fileList.addAll(documentPanelReader.read(entity,pkId,position));
        // 模板版本
        TemplateVersionDocumentReader templateVersionDocumentReader = new TemplateVersionDocumentReader();
        fileList.addAll(templateVersionDocumentReader.read(entity,pkId,position));
        // The list order follows the reader order: field attachments first, then panel
        // attachments, then template files.
        return fileList;
    }
}
