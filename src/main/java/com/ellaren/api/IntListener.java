/*
 * Base class for callbacks that receive an int; onValue does nothing unless overridden.
 */
package com.ellaren.api;

public abstract class IntListener {

    public void onValue(int value){}

}
