/*
 * A serializable carrier for one bill document: its id, file name, size, type, URL, uid, the
 * position key it lives at, its attachment entity and whether it is a template.
 * DocumentOperatePlugin gets these from a reader and turns them into maps for the selection dialog
 * with DocumentEditHelper. It then turns the chosen map back into a Document.
 */
package kd.mpscmm.mscon.business.document.pojo;

import java.io.Serializable;

/**
 * 文档
 */
public class Document implements Serializable {
    private Object id;
    private String fileName;
    /**
     * The size is boxed, so it stays null until it is set.
     */
    private Integer size;
    private String type;
    private String url;
    private String uid;
    /**
     * 文档位置：附件面板、附件字段或模板版本字段的标识
     */
    private String position;
    /**
     * 附件实体：bos_attachment | bd_attachment
     */
    private String attachEntity;
    private Boolean template;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAttachEntity() {
        return attachEntity;
    }

    public void setAttachEntity(String attachEntity) {
        this.attachEntity = attachEntity;
    }

    /**
     * 是否模板文档
     */
    public Boolean isTemplate() {
        return template;
    }

    /**
     * The setter shares the getter's name and takes a Boolean, so null can be stored. A boolean
     * test on isTemplate() then throws NullPointerException when it unboxes that null.
     */
    public void isTemplate(Boolean template) {
        this.template = template;
    }
}
