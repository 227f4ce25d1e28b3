/*
 * Parsed login reply: a status code and a data list from which only UserInfo entries are read.
 */
package printer.login;

import java.util.List;

public class LoginResponse
{
    public int code;
    public List<Object> data;

    public static class UserInfo
    {
        public String token;
        public String avatar;
        public String nickname;
        public String sessionCode;
        public String phone;
        public int level;
    }
}
