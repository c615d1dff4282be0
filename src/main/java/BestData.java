/**
 * Four tables of five best scores with names, held in static arrays; the constructor must run
 * before initValues fills each row with 1000, 800, 600, 400 and 200.
 */
class BestData {
	static int[][] bestScore;
	static String[][] bestScoreName;
	
	BestData()
	{	
		bestScore = new int[4][5];
		bestScoreName = new String[4][5];
	}
	
	static void initValues()
	{	
		int i, j;
		for (i = 0; i < 4; i++)
			for (j = 0; j < 5; j++)
				bestScore[i][j] = 1000 - 200 * j;
		
		for (i = 0; i < 4; i++)
		{
			bestScoreName[i][0] = "Xander  ";
			bestScoreName[i][1] = "Yelena  ";
			bestScoreName[i][2] = "Yorgi   ";
			bestScoreName[i][3] = "Gibbons ";
			bestScoreName[i][4] = "Shaver  ";
		}
	}	
}
