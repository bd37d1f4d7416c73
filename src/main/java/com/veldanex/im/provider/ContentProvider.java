package com.veldanex.im.provider;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content provider for table viewers whose input is a List of row elements.
 */
public class ContentProvider implements IStructuredContentProvider {

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			return ((List<?>) inputElement).toArray();
		}
		// Any other input, null included, shows an empty table rather than failing.
		return new Object[0];
	}
}
