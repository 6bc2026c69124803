package cn.telvovel.stone;

/**
 * 微博授权所用的回调页与权限。
 */
public interface Constants {

    /**
     * 授权回调页。
     */
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

    /**
     * 授权时申请的 Scope 权限，用逗号分隔。
     */
	public static final String SCOPE = 
			"invitation_write,"
			+"email,"
	        + "direct_messages_read,"
	        + "direct_messages_write,"
	        + "friendships_groups_read,"
	        + "friendships_groups_write,"
	        + "statuses_to_me_read,"
	        + "follow_app_official_microblog";
}
