/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.velmetro.battery;

class UnusedHolder {

}
