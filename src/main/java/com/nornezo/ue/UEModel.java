/*
 * Parse result: one ad per closed Ad element, in closing order.
 */
package com.nornezo.ue;

import java.util.List;

public class UEModel {
	public List<UEImageAdModal> adList;
}
