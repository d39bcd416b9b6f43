/*
 * Static check-digit tests for digit strings, using Luhn and EAN-13. Both first turn the string
 * into one int per character, and a non-digit makes Integer.valueOf throw NumberFormatException.
 */
package pl.com.galnolix.clps.data;

public class TCheckSum {

	public static boolean checkEAN13Sum(String code) throws  NumberFormatException{
		return checkEAN13Number(stringToIntTab(code));

	}
	
	public static boolean checkLuhnSum(String code) throws  NumberFormatException{
		return checkLuhnNumber(stringToIntTab(code));

	}

	public static boolean comparePrefixes(String code, String [] prefixes){
		for(int Index = 0; Index < prefixes.length; Index++){
			if(code.startsWith(prefixes[Index])){
				return true;
			}
		}
		return false;
	}
	
	private static boolean checkLuhnNumber(int[] number){
		int sum = 0;
		boolean follow = false;
		
		for(int i=number.length-1; i>=0; i--){
			if(follow)  {
				// Every second digit from the right is doubled, minus 9 if above 9, in place;
				// 79927398713 sums to 70 and passes.
				number[i] *= 2;
				if(number[i] > 9){
					number[i] -= 9;
				}
			}
			sum += number[i];
			follow = !follow;
		}
		if(sum%10 == 0) return true;
		else return false;
	}

	private static boolean checkEAN13Number(int[] number){
		// Only exactly 13 digits can pass; the last digit must equal the check digit computed from
		// the first 12.
		if (number.length!=13) return false;

		int[] code = new int[12];
		int check = number[number.length-1];

		for(int i=11, j=number.length-2; i>=0; i--, j--){
			code[i] = number[j];
		}

		if(calculateEAN13(code) == check) return true;
		else return false;
	}

	private static int calculateEAN13(int[] number){
		int sum = 0;
		boolean follow = true;

		for(int i=0; i<number.length; i++){
			// Weights alternate 1 and 3 from the left; 400638133393 sums to 89, giving check digit
			// 1.
			if(follow) sum += number[i];
			else sum += (number[i]*3);
			follow = !follow;
		}
		if(sum%10 == 0) return 0;
		else return (10 - (sum%10));

	}

	private static int[] stringToIntTab(String number){

		int[] data = new int[number.length()];
		for(int i=0; i<number.length(); i++){
			data[i]=Integer.valueOf(number.substring(i, i+1)).intValue();
		}
		return data;
	}
}
