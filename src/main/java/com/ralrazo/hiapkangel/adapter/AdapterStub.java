/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ralrazo.hiapkangel.adapter;

class AdapterStub {

}
