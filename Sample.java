// A small class to try the parser on.
public class Sample {
	private int count = 0;
	private String name;

	public Sample(String name) {
		count = 1;
	}

	/* Adds the numbers below n, twice over. */
	public int sum(int n) {
		int total = 0;
		// JavaParserTest expects this loop to give a <forLoop> node, and a slip after "count = 1"
		// to be found on the line below it.
		for (int i = 0; i < n; i++) {
			total = total + i * 2;
		}
		return total;
	}

	public int countDown(int n) {
		while (n > 0) {
			n = n - 1;
			count++;
		}
		if (count == 0) {
			System.out.println("none");
		}
		else {
			System.out.println("counted " + count);
		}
		return count;
	}
}
