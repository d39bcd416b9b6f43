package pl.com.galnolix.retail.product;

/**
 * Artykuł dodatkowy towaru: identyfikator i nazwa odczytane z pola "Article".
 */
public class TProductArticle {

	private Integer locArticleId = null;
	private String locName = null;

	public TProductArticle(Integer articleId, String name) {
		locArticleId = articleId;
		locName = name;
	}

	public Integer getArticleId() {
		return locArticleId;
	}

	public String getName() {
		return locName;
	}

	public TProductArticle duplicate() {
		return new TProductArticle(locArticleId, locName);
	}

}
