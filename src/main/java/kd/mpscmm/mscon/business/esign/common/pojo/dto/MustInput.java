/*
 * Lets request bodies report whether their required fields are set.
 */
package kd.mpscmm.mscon.business.esign.common.pojo.dto;

/**
 * 必须入参
 */
public interface MustInput {

    Boolean validMustInput();

}
