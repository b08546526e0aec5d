package com.torvoza.android.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Walks the direct child elements of a DOM element, skipping text, comment and other non-element
 * nodes. The iterator is its own Iterable, so it can drive a for-each loop, but iterator() returns
 * this, so one instance can be traversed only once.
 */
public class DomUtil {

    public static class ChildXmlElementIterator implements Iterator<Element>, Iterable<Element> {

        private Element currentChild;

        public ChildXmlElementIterator(Element parent) {
            this.currentChild = getFirstChildElement(parent);
        }

        @Override
        public boolean hasNext() {
            return (currentChild != null);
        }

        @Override
        public Element next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }

            Element returnChild = currentChild;

            // Moves ahead before returning, so hasNext already reflects the following child.
            currentChild = getNextSiblingElement(currentChild);
            return returnChild;
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator<Element> iterator() {
            return this;
        }
    }

    public static Element getFirstChildElement(Element parent) {
        return getSiblingElement(parent.getFirstChild());
    }

    public static Element getNextSiblingElement(Element current) {
        return getSiblingElement(current.getNextSibling());
    }

    /**
     * Starts at the given node itself and returns it if it is an element, otherwise the first
     * element after it, or null when none. Example: children text, b, comment, c yield b, then c.
     */
    private static Element getSiblingElement(Node sibling) {
        while (sibling != null) {
            if (sibling.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) sibling;
            }
            sibling = sibling.getNextSibling();
        }
        return null;
    }
}
