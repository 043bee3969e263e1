/*
 * Maps a position type to a new writer: PANEL to the panel writer, FIELD to the attachment field
 * writer and LOCAL to the local writer. Any other value, including null, gives null.
 */
package kd.mpscmm.mscon.business.document.service.writer;

import kd.mpscmm.mscon.business.document.consts.PositionType;

public class DocumentWriterFactory {
	public static IDocumentWriter getWriter(PositionType positionType) {
		if (PositionType.PANEL == positionType) {
			return new PanelDocumentWriter();
		} else if (PositionType.FIELD == positionType) {
			return new BaseDataPropDocumentWriter();
		}else if (PositionType.LOCAL == positionType) {
			return new LocalDocumentWriter();
		}
		return null;
	}
}
