// Stand-in for FontRequestEmojiCompatConfig.FontProviderHelper (its font lookups are done in p_2 and TypefaceBuilder).
package emoji;

public class TypefaceConfig {
}
