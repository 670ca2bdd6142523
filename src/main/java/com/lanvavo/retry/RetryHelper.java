/*
 * Package-private class that declares no fields or methods.
 */
package com.lanvavo.retry;

class RetryHelper {


}
