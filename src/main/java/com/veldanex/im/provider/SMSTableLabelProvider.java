/*
 * Turns one row of the SMS table into column text, where each row is an Object[] holding an
 * SMSendBox at index 0 and its Customer at index 1. Columns 2 to 8 show customer name, mobile,
 * batch number, content, status, update time and schedule time. Columns 0 and 1 and any others get
 * an empty string.
 */
package com.veldanex.im.provider;

import com.veldanex.server.po.Customer;
import com.veldanex.server.po.SMSendBox;
import com.veldanex.server.util.DateUtil;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class SMSTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	/*(non-Javadoc)
	 *@see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Both array slots are cast at once, so a row whose Customer slot is null would throw once
		// column 2 reads its name.
		Object[] obj = (Object[])element;
		SMSendBox sentItem = (SMSendBox) obj[0];
		Customer customer = (Customer) obj[1];
		// Starting from "" rather than null means unmatched columns render empty.
		String label = "";
        switch (columnIndex) {
		case 2:label = customer.getName();break;
		case 3:label = sentItem.getMobile();break;
		case 4:label = sentItem.getBatchNo();break;
		case 5:label = sentItem.getContent();break;
		case 6:label = sentItem.getStatus();break;
		// Both timestamps go through DateUtil.getStringDateFormat, so the two date columns share
		// one format.
		case 7:label = DateUtil.getStringDateFormat(sentItem.getUpdateTime());break;
		case 8:label = DateUtil.getStringDateFormat(sentItem.getScheduleTime());break;
		default:break;
		}
		return label;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
