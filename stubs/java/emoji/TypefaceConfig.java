// Plain stand-in for FontRequestEmojiCompatConfig.FontProviderHelper (only k_2 case 2, which nothing builds, reads it).
package emoji;

public class TypefaceConfig {
}
