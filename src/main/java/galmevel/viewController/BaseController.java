/*
 * Empty abstract base that MoreController and WeiboWriteController both extend.
 */
package galmevel.viewController;

public abstract class BaseController
{
}
