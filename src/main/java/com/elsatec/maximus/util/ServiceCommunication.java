/*
 * Single-method callback asking an implementer to perform an operation given by an integer code.
 */
package com.elsatec.maximus.util;

public interface ServiceCommunication {

    void performOperation(int operation);
}
