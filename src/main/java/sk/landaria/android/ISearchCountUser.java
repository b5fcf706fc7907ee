/*
 * Supplies the login user and search data, and receives the search result count.
 */
package sk.landaria.android;

public interface ISearchCountUser {

	public String getLoginUser();
	public void publishSearchResult(int count);
	public SearchData getSearchData();

}
