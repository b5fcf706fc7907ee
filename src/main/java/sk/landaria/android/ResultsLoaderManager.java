/*
 * Maps a ResultsActivity mode constant to a function from page number to that page's raw JSON,
 * each calling a different API or FavoritesController endpoint with API.COUNT_ON_PAGE and the user
 * name. Subclasses supply getSearchQuery, which the classic and user loaders call on every page,
 * so the query is read fresh at each fetch. A mode with no case in getLoader gives null.
 */
package sk.landaria.android;

import sk.landaria.android.api.API;
import sk.landaria.android.api.FavoritesController;
import sk.landaria.android.api.LoginManager;
import sk.landaria.android.utils.Functional;

public abstract class ResultsLoaderManager {
	/**
	 * These initializers run before the constructor sets lm, which works because lm is read only
	 * when f is called.
	 */
	protected Functional.Func2<Integer, String> loadClassic = new Functional.Func2<Integer, String>() {
		
		@Override
		public String f(Integer in) {
			return API.getResultsJson(getSearchQuery(), in, API.COUNT_ON_PAGE, lm.username);
		}
	};

	protected Functional.Func2<Integer, String> loadUser = new Functional.Func2<Integer, String>() {

		@Override
		public String f(Integer in) 
		{
			// Unlike the active, inactive and deleted loaders, this one also passes the search
			// query.
			return API.getActiveJsonForUser(in,API.COUNT_ON_PAGE,lm.username,getSearchQuery());
		}
	};
	
	protected Functional.Func2<Integer, String> loadActive = new Functional.Func2<Integer, String>() {
		
		@Override
		public String f(Integer in) 
		{
			return API.getActiveJson(in,API.COUNT_ON_PAGE,lm.username);
		}
	};
	
	protected Functional.Func2<Integer, String> loadInactive = new Functional.Func2<Integer, String>() {
		
		@Override
		public String f(Integer in) 
		{
			return API.getExpiredJson(in,API.COUNT_ON_PAGE,lm.username);
		}
	};
	
	
	protected Functional.Func2<Integer, String> loadDeleted = new Functional.Func2<Integer, String>() {
		
		@Override
		public String f(Integer in) 
		{
			return API.getDeletedJson(in,API.COUNT_ON_PAGE,lm.username);
		}
	};

	protected Functional.Func2<Integer, String> loadNewDevelopment = new Functional.Func2<Integer, String>() {
		
		@Override
		public String f(Integer in) 
		{
			return API.getCustomResultsJson("newdevelopment", in, API.COUNT_ON_PAGE,lm.username);
		}
	};

	protected Functional.Func2<Integer, String> loadDiscount = new Functional.Func2<Integer, String>() {
		
		@Override
		public String f(Integer in) 
		{
			return API.getCustomResultsJson("discount", in, API.COUNT_ON_PAGE,lm.username);
		}
	};

	protected Functional.Func2<Integer, String> loadProjects = new Functional.Func2<Integer, String>() {
		
		@Override
		public String f(Integer in) 
		{
			// Each PROJECT_ in the returned text becomes NEHNUT_, e.g. "PROJECT_ID" becomes
			// "NEHNUT_ID", in keys and values alike.
			return API.getCustomResultsJson("projects", in, API.COUNT_ON_PAGE,lm.username).replace("PROJECT_", "NEHNUT_");
		}
	};

	protected Functional.Func2<Integer, String> loadFavorites = new Functional.Func2<Integer, String>() {
		
		@Override
		public String f(Integer in) 
		{
			return FavoritesController.getFavoritesJson(in,API.COUNT_ON_PAGE,lm.username);
		}
	};

	/**
	 * Called by the classic and user loaders on each page fetch.
	 */
	abstract String getSearchQuery();
	
    private LoginManager lm;
    public ResultsLoaderManager(LoginManager lm)
	{
		this.lm = lm;
	}
	/**
	 * The same function object is returned each time for a mode; it holds no page state, since the
	 * page comes as its argument.
	 */
	public Functional.Func2<Integer, String> getLoader(int mode)
    {
		Functional.Func2<Integer, String> loader = null;
		
		switch(mode)
		{
    	case ResultsActivity.MODE_CLASSIC: loader = loadClassic; break;
    	case ResultsActivity.MODE_USER: loader = loadUser; break;
    	case ResultsActivity.MODE_NEWDEVELOPMENT: loader = loadNewDevelopment; break;
    	case ResultsActivity.MODE_DISCOUNT: loader = loadDiscount; break;
    	case ResultsActivity.MODE_PROJECTS: loader = loadProjects; break;
    	case ResultsActivity.MODE_ACTIVE: loader = loadActive; break;
    	case ResultsActivity.MODE_INACTIVE: loader = loadInactive; break;
    	case ResultsActivity.MODE_DELETED: loader = loadDeleted; break;
    	case ResultsActivity.MODE_FAVORITES: loader = loadFavorites;
		}
		
		return loader;
    }	
}
