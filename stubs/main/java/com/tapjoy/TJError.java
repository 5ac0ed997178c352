/* Stand-in for the Tapjoy SDK (not served by any registry): no ad network, the calls only, in their order. */
package com.tapjoy;

public class TJError {
}
