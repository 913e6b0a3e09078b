/*
 * Adds no fields or methods, so it has exactly what Base declares.
 */
package phone.qyg.com.qyg.model;

public class SuperMarket extends Base{
}
