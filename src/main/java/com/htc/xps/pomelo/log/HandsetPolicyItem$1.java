/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.htc.xps.pomelo.log;

class HandsetPolicyItem$1 {
}
