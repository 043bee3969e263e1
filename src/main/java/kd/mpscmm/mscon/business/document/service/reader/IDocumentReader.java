/*
 * Contract for reading a record's documents. The default read returns null, not an empty list.
 */
package kd.mpscmm.mscon.business.document.service.reader;

import java.util.List;

import kd.mpscmm.mscon.business.document.pojo.Document;

/***
 * 文档阅读器
 */
public interface IDocumentReader {


    default List<Document> read(String entity,Object pkId,String position){
        return null;
    }
}
