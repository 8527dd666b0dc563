/*
 * Adapts an Iterator to the raw Enumeration interface by forwarding each call to the held
 * iterator; Enumeration offers no removal.
 */
package valvadex.agent.api.util;

import java.util.Enumeration;
import java.util.Iterator;

public class IteratorEnumeration implements Enumeration {
	Iterator itr;

	public IteratorEnumeration(Iterator itr) {
		this.itr = itr;
	}

	@Override
	public boolean hasMoreElements() {
		return itr.hasNext();
	}

	@Override
	public Object nextElement() {
		return itr.next();
	}
}
