/*
 * Declares no methods, so implementing it requires no behavior.
 */
package com.ge.predix.mobile.core;

interface DBCallback
{

}
