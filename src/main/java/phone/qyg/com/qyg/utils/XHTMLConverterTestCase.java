/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package phone.qyg.com.qyg.utils;

public class XHTMLConverterTestCase
{
}
