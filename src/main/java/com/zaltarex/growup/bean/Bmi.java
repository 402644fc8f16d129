/*
 * Stores one age-and-sex row of BMI thresholds, kept through the xUtils database layer. It
 * converts between BMI, weight in kilograms and height in centimetres against those thresholds,
 * and derives a chart range around them.
 */
package com.zaltarex.growup.bean;

import com.lidroid.xutils.db.annotation.Id;

public class Bmi {

	/**
	 * Primary key of the database row.
	 */
	@Id
	int id;
	
	public int age;
	
	/**性别*/
	public String sex;
	
	/**营养不良[身高*身高*营养不良]*/
	public float malnu;
	
	/**偏瘦[身高*身高*偏瘦]*/
	public float thin;
	
	/**正常[身高*身高*正常]*/
	public float normal;
	
	/**肥胖[身高*身高*肥胖]*/
	public float fat;

	public Bmi() {}
	
	public Bmi(int id, int age, String sex, float malnu, float thin,
			float normal, float fat) {
		this.id = id;
		this.age = age;
		this.sex = sex;
		this.malnu = malnu;
		this.thin = thin;
		this.normal = normal;
		this.fat = fat;
	}

	/**
	 * Finds the smallest gap between adjacent thresholds, starting from 999, and extends twice
	 * that gap below malnu; with 13, 15, 18 and 20 the gaps are 2, 3 and 2, so this returns 9.
	 */
	public float min(){
		float min = 999;
		if(this.thin - this.malnu < min){
			min = this.thin - this.malnu;;
		}
		if(this.normal - this.thin < min){
			min = this.normal - this.thin;
		}
		if(this.fat - this.normal < min){
			min = this.fat - this.normal;
		}
		return this.malnu - 2 * min;
	}
	
	/**
	 * Uses the same smallest gap, added twice above fat; the thresholds 13, 15, 18 and 20 give 24.
	 */
	public float max(){
		float max = 999;
		if(this.thin - this.malnu < max){
			max = this.thin - this.malnu;;
		}
		if(this.normal - this.thin < max){
			max = this.normal - this.thin;
		}
		if(this.fat - this.normal < max){
			max = this.fat - this.normal;
		}
		return this.fat + 2 * max;
	}
	
	/**
	 * Height is in centimetres and is converted to metres; a zero height returns 0 instead of
	 * dividing by zero, and 30 kg at 120 cm gives 30/1.2/1.2 ≈ 20.8.
	 */
	public static final float getBmi(float weight,float hight){
		if(hight==0){
			return 0;
		}
		return (weight/(hight/100))/(hight/100);
	}
	
	/**
	 * This is the inverse of getBmi: a BMI of 20 at 120 cm gives 20×1.2×1.2 = 28.8 kg.
	 */
	public static final float getWeight(float bmi,float height){
		return (bmi * height/100) * height/100;
	}
	
	public final float getWeightMalnu(float height){
		return getWeight(malnu, height);
	}
	
	public final float getWeightThin(float height){
		return getWeight(thin, height);
	}
	
	public final float getWeightNormal(float height){
		return getWeight(normal, height);
	}
	
	public final float getWeightFat(float height){
		return getWeight(fat, height);
	}
	
	/**
	 * Solves the BMI formula for height in centimetres: 20 kg at a threshold of 20 gives 100×√1 =
	 * 100 cm.
	 */
	public final float getHeightMalnu(float weight){
		return (float)(100 * Math.sqrt((weight/malnu)));
	}
	
	public final float getHeightThin(float weight){
		return (float)(100 * Math.sqrt((weight/thin)));
	}
	
	public final float getHeightNormal(float weight){
		return (float)(100 * Math.sqrt((weight/normal)));
	}
	
	public final float getHeightFat(float weight){
		return (float)(100 * Math.sqrt((weight/fat)));
	}
	
}
