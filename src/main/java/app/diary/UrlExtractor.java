package app.diary;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.net.UriParser;
import strings.StringUtils;

final class UrlExtractor {


    /**
     * \S* also matches a bare scheme and keeps trailing punctuation such as a full stop or a
     * closing parenthesis.
     */
    private static final Pattern urlPattern = Pattern.compile("https?://\\S*");

    public UrlExtractor() {

    }

    // 正则得到 URI 对象
    public List<URI> extractUrls(String text) {

        String trimmed = StringUtils.trimToNull(text);
        if(trimmed == null) return Collections.emptyList();

        List<URI> result = new ArrayList<>();

        Matcher matcher = urlPattern.matcher(trimmed);
        boolean match = matcher.find();
        while(match) {
            // 注意，不可调用 matcher.matches()
            // 因为整个字符串不一定完全匹配任何的一个
            // 整体肯定不匹配 pattern
            // string 是多行文本
            String url = matcher.group();
            URI uri = UriParser.parse(url);
            if(uri != null){
                result.add(uri);
            }

            match = matcher.find();
        }

        return result;
    }
}
