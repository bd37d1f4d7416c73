/*
 * Maps a Customer row to column text: columns 1 to 7 give id, name, telephone, mobile, email, card
 * number and creation time, and any other column, including 0, gives null.
 */
package com.veldanex.im.provider;

import com.veldanex.server.po.Card;
import com.veldanex.server.po.Customer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CustomerTableLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The cast assumes the viewer's input holds only Customer objects; any other element type
		// throws ClassCastException here.
		Customer customer = (Customer) element;
		String label = null;
        if (columnIndex == 1) {  
        	// getId() must not be null here, or toString() throws.
        	label = customer.getId().toString(); 
		}else if(columnIndex==2){
			label = customer.getName();
		}else if(columnIndex==3){
			label = customer.getTelephone();
		}else if(columnIndex==4){
			label = customer.getMobile();
		}else if(columnIndex==5){
			label = customer.getEmail();
		}else if(columnIndex==6){
			Card card = customer.getCard();
			// A customer with no Card shows fixed placeholder text instead of null, so the column
			// is never blank for that case.
			if(card != null) {
				label = card.getCardNum();
			}else {
				label = "未分配卡号";
			}
		}else if(columnIndex==7){
			label = customer.getCreateTime();
		}else{
			label = null;
		}
		return label;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

}
